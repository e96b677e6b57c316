uniform mat4 uMVPMatrix;
uniform vec3 vCenter;
uniform float fAngle;
uniform vec3 vStart;

attribute vec3 vPosition;

// map units relative to vStart, turned by fAngle about vCenter
void main() {
    vec3 p = vStart + vPosition;
    vec2 d = p.xy - vCenter.xy;
    float c = cos(fAngle);
    float s = sin(fAngle);
    p.xy = vCenter.xy + vec2(c * d.x - s * d.y, s * d.x + c * d.y);
    gl_Position = uMVPMatrix * vec4(p, 1.0);
}
